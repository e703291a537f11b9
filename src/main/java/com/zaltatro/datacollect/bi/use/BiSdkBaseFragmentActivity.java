package com.zaltatro.datacollect.bi.use;

/**
 * The page-tracking activity under the name BiSdkBaseFragment also looks for.
 */
public class BiSdkBaseFragmentActivity extends BiSdkBaseActivity {
}
