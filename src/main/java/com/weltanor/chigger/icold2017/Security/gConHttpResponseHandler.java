/*
 * Parses a server reply as a JSON object. When its access field is false, it closes the screen
 * that owns the context and shows the short ChangePin message.
 */
package com.weltanor.chigger.icold2017.Security;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class gConHttpResponseHandler extends AsyncHttpResponseHandler {
    private Context mContext;

    public gConHttpResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(String content) {
        try {
            Log.e("Content", content);
            JSONObject obj = new JSONObject(content);
            boolean access = obj.getBoolean("access");
            if (!access) {
                ((Activity) mContext).finish();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.ChangePin), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing access field or one that is not a boolean ends here, so
            // the screen stays open.
            e.printStackTrace();
        }
    }
}
