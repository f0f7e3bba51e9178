/*
 * Declares a concrete activity whose behavior all comes from DDShareBaseActivity.
 */
package com.pelnemex.lightpdf.ddshare;

import com.pelnemex.auth.ui.activity.DDShareBaseActivity;

public class DDShareActivity extends DDShareBaseActivity {
}
