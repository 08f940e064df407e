// Stand-in for the JPush Android client's cn.jpush.android.api.InstrumentedActivity (no registry
// serves that SDK): BaseActivity's superclass, here a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
