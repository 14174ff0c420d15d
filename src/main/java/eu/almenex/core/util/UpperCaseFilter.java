package eu.almenex.core.util;

import android.text.InputFilter;

/**
 * Upper-cases the typed text: the framework's AllCaps filter, under the name VoucherDialog2 uses.
 */
public class UpperCaseFilter extends InputFilter.AllCaps {
}
