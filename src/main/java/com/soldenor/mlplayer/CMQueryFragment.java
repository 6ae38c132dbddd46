/*
 * Lets the user enter a query value and run a lookup through CMResult, then opens the returned URL
 * in a details page. The title, type and category come from the fragment arguments and are read in
 * onActivityCreated, which also builds the CMResult with this fragment as its listener. Both the
 * query button and the keyboard's send, done or Enter action lead to startLoading. The outcome
 * arrives in OnUpdateDataFinish, which stops the wait indicator and turns the result code into
 * navigation or a toast, and onDestroy cancels any pending request.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMResult;
import com.soldenor.mlplayer.business.IMCommon;

public class CMQueryFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private TextView userCard;
    private EditText userInfo;
    private Button mQuery;
    private CMResult cmResult;
    private String type;
     private String title;
    private String category;

    /**
     * The bundle is expected to hold "title", "type" and "category"; onActivityCreated reads them
     * through getArguments() with no null check, so a null bundle fails there.
     */
    public static CMQueryFragment newInstance(Bundle bundle) {
        CMQueryFragment f = new CMQueryFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.query, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is kept because it is reused as the title of the details page pushed on
        // success.
        title = getArguments().getString("title");        
        type = getArguments().getString("type");
        category = getArguments().getString("category");
        setLeftBack();
        setTitle(title);
        initView();
        // CMResult reports back to this fragment through IMUpdateDataListener, and startLoading
        // calls RequestResult on it, so it must exist before any request is sent.
        cmResult = new CMResult(this);

        mQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });

    }

    /**
     * Looks up widgets through getView(), so it can run only once the view exists;
     * onActivityCreated calls it.
     */
    public void initView() {
        userCard = (TextView) getView().findViewById(R.id.usercard);
        userInfo = (EditText) getView().findViewById(R.id.usercard_info);
        mQuery = (Button) getView().findViewById(R.id.begin_query);
        userCard.setText(R.string.idcard);
        userInfo.setHint(R.string.idcard_hint);
        userInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Accepts the IME send or done action, or a hardware Enter key on its down
                    // event only; any other action returns false so default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || ((event != null)
                            && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                            && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                        startLoading();
                        handled = true;
                    }
                    return handled;
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running before onActivityCreated built the CMResult, and
        // the reference is dropped after Cancel.
        if (cmResult != null) {
            cmResult.Cancel();
            cmResult = null;
        }
    }

    /**
     * An empty field shows a toast and sends nothing; the text is not trimmed, so a single space
     * passes, and a null category is sent as an empty string.
     */
    private void startLoading() {
        if (userInfo.getText().toString().length() > 0) {
            startWait();
            cmResult.RequestResult(type, userInfo.getText().toString(), category == null ? "" : category);
        } else {
            Toast.makeText(getActivity(), getString(R.string.idcardoradcard), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // With no view the result is ignored entirely, including cancelling the wait indicator.
        if (getView() != null) {
            cancelWait();
            // ENothing and ESuccess share this branch. ENothing always reports a failed search, and
            // ESuccess opens the page only when a non-empty URL came back.
            if (Result == IMCommon.TResult.ENothing || Result == IMCommon.TResult.ESuccess) {
                if (Result == IMCommon.TResult.ENothing || TextUtils.isEmpty(cmResult.GetUrl())) {
                    Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Opens the returned URL in a details page titled like this query screen.
                    CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance("",
                            cmResult.GetUrl(), title);
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
            } else if (Result == IMCommon.TResult.EUserOrPassError) {
                Toast.makeText(getActivity(), getString(R.string.idcardoradcarderror),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Every code other than ESuccess, ENothing and EUserOrPassError shows the network
                // error text.
                Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
