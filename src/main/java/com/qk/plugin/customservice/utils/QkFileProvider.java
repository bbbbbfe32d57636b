/*
 * Subclasses FileProvider with no changes, giving a separate class that can be registered as its
 * own provider.
 */
package com.qk.plugin.customservice.utils;

import androidx.core.content.FileProvider;

public class QkFileProvider extends FileProvider {
}
