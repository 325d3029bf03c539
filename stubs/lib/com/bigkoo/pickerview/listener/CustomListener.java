// Stand-in for Android-PickerView (com.contrarywind, not served by any registry here): binds the app's own
// picker layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
