package hairstyle.changer.color.imageloader.animator.datasource;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the list screens: the content view is one empty container that subclasses fill, and
 * activityContext is the activity itself.
 */
public abstract class AbstractActivity extends AppCompatActivity {
    public enum ToolbarType { NONE }

    public ViewGroup container;
    public Context activityContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        container = new FrameLayout(this);
        setContentView(container);
        initContent();
    }

    public abstract ToolbarType getToolbarType();

    public abstract void initContent();
}
