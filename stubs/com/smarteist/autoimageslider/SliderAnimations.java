// Stand-in for the autoimageslider library, which no registry serves here, with only the
// members the app calls.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
