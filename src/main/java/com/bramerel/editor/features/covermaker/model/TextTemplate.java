package com.bramerel.editor.features.covermaker.model;

import java.io.Serializable;

/** The template a text layer came from; the view only keeps it. */
public class TextTemplate implements Serializable {
}
