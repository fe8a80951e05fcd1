/*
 * Builds request parameters pre-filled with the shared User's id and password, both sent as text;
 * a null password becomes the text null.
 */
package com.weltanor.chigger.icold2017.Security;

import com.loopj.android.http.RequestParams;

public class gConParams extends RequestParams {
    public gConParams() {
        User user = User.getInstance();
        this.put("user_id", String.valueOf(user.getId()));
        this.put("user_password", String.valueOf(user.getPassword()));
    }
}
