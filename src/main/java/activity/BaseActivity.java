package activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * AppCompat base of the screens that set up their own toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
