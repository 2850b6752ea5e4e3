/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.velredex.android.Utility;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
