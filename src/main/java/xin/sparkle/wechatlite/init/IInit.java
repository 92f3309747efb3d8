/*
 * A startup task with two steps, init and then asyncInit, both supplied the Application.
 */
package xin.sparkle.wechatlite.init;

import android.app.Application;

import androidx.annotation.Keep;

@Keep
public interface IInit {
    void init(Application application);

    void asyncInit(Application application);
}
