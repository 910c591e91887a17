/*
 * Shows one full-width button per realm string from the launching intent's REALMS array. Tapping a
 * button restarts login through LoginService with the launching extras plus the chosen realm.
 */
package com.calririo.connect.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.common.Extra;

public class UEPSelectorActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uepselector);
        LinearLayout list = (LinearLayout) findViewById(R.id.uep_list);
        list.removeAllViews();
        // The launching intent must carry a REALMS string array, since the loop iterates it
        // directly.
        for (String realm : getIntent().getStringArrayExtra(Extra.REALMS)) {
            Button button = new Button(this);
            // Only the text before the first colon is shown, so "a:b" is labelled "a" while the
            // tag keeps all of "a:b"; a realm without a colon is shown whole.
            button.setText(realm.split(":")[0]);
            button.setTag(realm);
            button.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,4,0,4);
            button.setLayoutParams(params);
            list.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle extras = getIntent().getExtras();
        // The full tagged string, not the shortened label, becomes the REALM extra.
        extras.putString(Extra.REALM, v.getTag().toString());
        this.startService(new Intent(this, LoginService.class).putExtras(extras));
    }
}
