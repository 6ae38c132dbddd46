/*
 * Runs a two-step password recovery. The first panel takes an account text and sends it through
 * CMRetrievePass. On success it switches to a second panel that shows the message returned by
 * getPMsg, where a button opens that message as a URI in a viewing activity. mLinkOpened links
 * that button to onResume, so coming back from the opened link closes the page.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;

public class CMFindPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

    private LinearLayout linearOne = null;
    private LinearLayout linearTwo = null;
    private EditText mEdit = null;
    /**
     * Filled only on a successful request; the button that parses it lives in the second panel,
     * which is shown only after success.
     */
    private String mMsg = "";
    private CMRetrievePass mRetrieve = null;
    private TextView textView = null;
    private boolean mLinkOpened = false;
    Button buttonNext =null;
    public static CMFindPasswordFragment newInstance() {
        return new CMFindPasswordFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.findpassword, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.findbackpassword);

        setLeftBack();
        setRightNaviNone();

        // Created once with this fragment as the result listener, so OnRequestFinish receives the
        // outcome.
        if(mRetrieve == null){
            mRetrieve = new CMRetrievePass(this);
        }
        linearOne = (LinearLayout)this.getView().findViewById(R.id.linearone);
        linearTwo = (LinearLayout)this.getView().findViewById(R.id.lineartwo);
        buttonNext = (Button)linearOne.findViewById(R.id.buttonext);
        Button buttonLogin = (Button)linearTwo.findViewById(R.id.buttonlogin);
        textView = (TextView) linearTwo.findViewById(R.id.textlogin);
        mEdit = (EditText) linearOne.findViewById(R.id.edit);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the toast or the panel switch is not covered.
                CMGlobal.HideIME(getActivity(), mEdit);
                // Input that is blank after trimming only shows a toast; otherwise the trimmed
                // text is sent.
                if(mEdit.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
                }else{
                    mRetrieve.Commit(mEdit.getText().toString().trim());
                }
            }
        });
        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Set before startActivity so the next onResume, on return from the link, finishes
                // this page.
                mLinkOpened = true;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse(mMsg);
                intent.setData(url);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after the link button was used, so a normal first resume keeps the page.
        if(mLinkOpened == true){
            finish();
        }
    }
    @Override
    public void OnRequestFinish(int Result) {
        if (Result == IMCommon.TResult.ESuccess) {

            mMsg = mRetrieve.getPMsg();
            linearOne.setVisibility(View.GONE);
            linearTwo.setVisibility(View.VISIBLE);
            textView.setText(mMsg);
        }else{
            // Any non-success result shows the same failure toast and keeps the first panel for
            // another try.
            Toast.makeText(getActivity(), getString(R.string.passwordmailno), Toast.LENGTH_SHORT).show();
        }

    }


}
