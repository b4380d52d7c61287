/*
 * Checks the decimal text watcher and the expandable panel directly on views built in code, and
 * the Inquiry screen's email rule through a full activity under Robolectric.
 */
package com.fenbenor.easysim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.fenbenor.easysim.Utils.DecimalTextWatcher;
import com.fenbenor.easysim.customViews.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The views, watcher and rule written for the forms and panels that use them. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void decimalWatcherKeepsTwoDecimals() {
        EditText commission = new EditText(RuntimeEnvironment.getApplication());
        commission.addTextChangedListener(new DecimalTextWatcher(commission, 2));
        // With two decimals allowed, "2.505" is cut to "2.50", while text with no decimal point is
        // left as it is.
        commission.setText("2.505");
        assertEquals("2.50", commission.getText().toString());
        commission.setText("12");
        assertEquals("12", commission.getText().toString());
    }

    @Test
    public void expandableLayoutStartsCollapsedAndToggles() {
        // Built in code with a null attribute set; it must start GONE, and toggleExpansion and
        // setExpanded switch the visibility.
        ExpandableLayout panel = new ExpandableLayout(RuntimeEnvironment.getApplication(), null);
        assertEquals(View.GONE, panel.getVisibility());
        panel.toggleExpansion();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.setExpanded(false);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void inquiryEmailIsOptionalButMustBeValid() {
        Inquiry inquiry = Robolectric.buildActivity(Inquiry.class).setup().get();
        inquiry.etName.setText("Ram Thapa");
        // Three cases, malformed, empty and well formed; only the malformed address may set an
        // email error.
        for (String email : new String[]{"ram@", "", "ram@example.com"}) {
            inquiry.etEmail.setText(email);
            // Errors are cleared before each click so the wait sees only this submission's errors.
            // The title stays empty, so every submit sets at least one error and the wait ends.
            inquiry.etEmail.setError(null);
            inquiry.etTitle.setError(null);
            inquiry.btnSubmit.performClick();
            TestSupport.until(() -> inquiry.etEmail.getError() != null || inquiry.etTitle.getError() != null);
            if (email.equals("ram@")) {
                assertNotNull(inquiry.etEmail.getError());
            } else {
                assertNull(inquiry.etEmail.getError());
            }
        }
    }
}
