package xin.sparkle.wechatlite.module.pay;

import androidx.appcompat.app.c;

public class PayActivity extends c {
}
