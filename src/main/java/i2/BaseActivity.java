package i2;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.adconfig.UpdateChecker;

/**
 * Base of the home screen: onCreate hands the start to initialize, then refreshes the remote
 * configuration from getDownloadInfoUrl and, once it is in, shows the update prompt for
 * getInfoVersion. Nothing here touches a Context before onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);
        UpdateChecker checker = new UpdateChecker();
        checker.setDoneListener(() -> UpdateChecker.checkUpdate(this, getInfoVersion(), null));
        checker.checkUpdateWithNetwork(this, getDownloadInfoUrl(), getInfoVersion(), true);
    }

    public abstract void initialize(@Nullable Bundle savedInstanceState);

    public abstract int getInfoVersion();

    public abstract String getDownloadInfoUrl();
}
