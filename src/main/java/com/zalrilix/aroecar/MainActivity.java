/*
 * Activity with no behavior of its own.
 */
package com.zalrilix.aroecar;

import android.app.Activity;

public class MainActivity extends Activity
{
}
