package com.bramerel.editor.features.covermaker.model;

import java.io.Serializable;

/** The template an image layer came from; the view only keeps it. */
public class ImageTemplate implements Serializable {
}
