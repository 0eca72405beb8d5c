/*
 * Raw ArrayList subclass that adds only a fixed serialVersionUID.
 */
package uk.co.obvetia.ravlib.platform.porting;

import java.util.ArrayList;

public class RavArrayList extends ArrayList {
    private static final long serialVersionUID = 1;
}
