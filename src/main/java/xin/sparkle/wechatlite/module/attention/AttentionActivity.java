/*
 * Hosts AttentionFragment as the screen content, with the Up arrow from SupportBackActivity. It
 * adds an always-visible menu item that opens AttentionSettingActivity.
 */
package xin.sparkle.wechatlite.module.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;

/**
 * 关键词提醒：显示 AttentionFragment，菜单进入提醒设置
 */
public class AttentionActivity extends SupportBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AttentionFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.attention_setting)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu.FIRST is the id given to the item in onCreateOptionsMenu. Other items, such as Up,
        // go on to the superclass.
        if (item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, AttentionSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
