// Small replacement of the pgreze reactions library's PopupGravity (see ReactionsConfig): where
// the reactions popup sits against the view that opened it.
package com.github.pgreze.reactions;

public enum PopupGravity {
    DEFAULT, PARENT_TOP, PARENT_BOTTOM, SCREEN_TOP, SCREEN_BOTTOM, CENTER
}
