/*
 * Inherits the static helpers of commons-text WordUtils, reachable through this class name.
 */
package me.kiwi.gen.kit;

import org.apache.commons.text.WordUtils;

public class Words extends WordUtils {

}
