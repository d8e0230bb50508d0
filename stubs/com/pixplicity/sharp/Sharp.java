/*
 * Stand-in for com.pixplicity.sharp.Sharp, an SVG library that no registry serves: only the members
 * the reader calls. It hands the work on to the served SVG renderer androidsvg, which renders the
 * file into the ImageView as a bitmap.
 */
package com.pixplicity.sharp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sharp {

    private final File file;

    private Sharp(File file) {
        this.file = file;
    }

    public static Sharp loadFile(File file) {
        return new Sharp(file);
    }

    /**
     * Renders the SVG at its own size (its width and height, or else its viewBox) and shows it.
     */
    public void into(ImageView view) {
        try (InputStream in = new FileInputStream(file)) {
            SVG svg = SVG.getFromInputStream(in);
            float width = svg.getDocumentWidth();
            float height = svg.getDocumentHeight();
            if (width <= 0 || height <= 0) {
                RectF viewBox = svg.getDocumentViewBox();
                width = viewBox.width();
                height = viewBox.height();
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            view.setImageBitmap(bitmap);
        } catch (IOException | SVGParseException e) {
            throw new IllegalArgumentException("SVG illisible : " + file, e);
        }
    }
}
