// Stand-in for the ytpa enum Orientation: the player screen's orientation setting.
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    AUTO
}
