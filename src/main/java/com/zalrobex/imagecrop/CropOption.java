/*
 * Groups a title, a drawable icon and an Android Intent as public fields.
 */
package com.zalrobex.imagecrop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
