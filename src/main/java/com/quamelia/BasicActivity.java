/*
 * Base for the app's screens. After creation it shows a saved background image if the subclass
 * names one, then passes the intent's plist extra to the subclass when hasData is true. The
 * injected ivBackground has to be bound before onPostCreate runs whenever a background name is
 * returned.
 */
package com.quamelia;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.InjectView;

import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

public abstract class BasicActivity extends AppCompatActivity {
    @InjectView(R.id.ivBackground)
    ImageView ivBackground;

    protected abstract boolean hasData();

    protected abstract void setupData(String data);

    protected abstract String getBackgroundFileName();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FileHandler fileHandler = new FileHandler(this);
        String background = getBackgroundFileName();
        // A null name skips the file check, and a named but absent file leaves the view unchanged.
        if (background != null && fileHandler.fileExists(background)) {
            ivBackground.setImageBitmap(BitmapFactory.decodeFile(fileHandler.getFileLocation(background).getPath()));
        }
        if (hasData()) {
            // The extra may be null, as on a plain launcher start, so subclasses choose their own
            // default.
            setupData(getIntent().getStringExtra("plist"));
        }
    }

    /**
     * True only when both a username and a password are stored; either one being null gives false.
     */
    protected boolean isCredentialAvailable() {
        AppPreferences prefs = new AppPreferences(this);
        return prefs.getUsername() != null && prefs.getPassword() != null;
    }
}
