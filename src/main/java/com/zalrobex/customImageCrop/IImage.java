package com.zalrobex.customImageCrop;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
