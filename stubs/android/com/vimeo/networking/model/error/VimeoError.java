// Small replacement of vimeo-networking's VimeoError (see VimeoClient): what went wrong.
package com.vimeo.networking.model.error;

public class VimeoError extends RuntimeException {
    public VimeoError(String message) {
        super(message);
    }
}
