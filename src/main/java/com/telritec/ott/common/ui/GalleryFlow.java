/*
 * Turns each child about its vertical axis through the static transformation Gallery asks for when
 * drawing a child, so the angle grows with the child's distance from the gallery's centre.
 */
package com.telritec.ott.common.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow banner: the poster in the middle faces the viewer, the posters beside it are turned
 * towards it, up to MAX_ROTATION degrees.
 */
public class GalleryFlow extends Gallery {

    private static final int MAX_ROTATION = 40;

    private Camera mCamera = new Camera();

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        int height = child.getHeight();
        // Not laid out yet, so no transformation is applied.
        if (width == 0) {
            return false;
        }
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // Offset in child widths: a child centred one width left of the centre gives 1, so 40
        // degrees; the middle child gives 0.
        float offset = (float) (center - (child.getLeft() + width / 2)) / width;
        float angle = Math.max(-1f, Math.min(1f, offset)) * MAX_ROTATION;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(angle);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moves the pivot from the child's top-left corner to its centre, so it turns in place.
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postTranslate(width / 2, height / 2);
        return true;
    }
}
