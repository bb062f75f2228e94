/*
 * Parcelable list of IImage entries that is opened against a ContentResolver, with lookup and
 * removal by index or Uri, per-index thumbnail checks, and a map of bucket ids.
 */
package com.zalrobex.customImageCrop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
	int getCount();
    void open (ContentResolver cr) ;
    void close();
    void deactivate() ;
	IImage getImageAt(int i);
    void checkThumbnail(int i)  throws IOException;
    boolean removeImage(IImage image);
    boolean removeImageAt(int i);
    IImage getImageForUri(Uri uri);
    int getImageIndex(IImage image);
    boolean isEmpty();
    HashMap<String, String> getBucketIds();
}
