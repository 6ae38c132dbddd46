// Stand-in for the SDL video surface: a plain SurfaceView that the player draws into.
package org.libsdl.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView {
	public SDLSurface(Context context) {
		super(context);
	}

	public SDLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
