package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the support SDK's screen: shows which screen was asked for, for whom and with what. */
public class SupportActivity extends Activity {
    public static final String EXTRA_MODE = "support_mode";
    public static final String EXTRA_CONFIG = "support_config";
    public static final String EXTRA_USER = "support_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_MODE) + "\n" + getIntent().getSerializableExtra(EXTRA_USER)
                + "\n" + getIntent().getSerializableExtra(EXTRA_CONFIG));
        setContentView(text);
    }
}
