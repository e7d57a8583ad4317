/*
 * Overrides the shared login screen's home-page step to open TchHomePageActivity and close itself.
 */
package com.fenvolio.tchlauncher.func.page;

import android.content.Intent;

import com.fenvolio.launcherlibrary.page.login.LoginActivity;

public final class TchLoginActivity extends LoginActivity {

    @Override
    public void startHomePage() {
        Intent intent = new Intent(getApplicationContext(), TchHomePageActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the login screen.
        finish();
    }

}
