/*
 * Activity with no layout, no fields and no overridden lifecycle methods.
 */
package xin.sparkle.wechatlite.module.pay;

import androidx.appcompat.app.AppCompatActivity;

public class PayActivity extends AppCompatActivity {
}
