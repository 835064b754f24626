package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * AppCompat base of the toolbar screens.
 */
public abstract class CompatActivity extends AppCompatActivity {
}
