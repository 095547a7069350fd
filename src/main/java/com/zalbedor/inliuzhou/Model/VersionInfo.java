/*
 * Holds pic_Config entries; the constructor replaces the null default with an empty list.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class VersionInfo implements Serializable{
    public ArrayList<pic_Config> pic_Server = null;
    public VersionInfo(){
        pic_Server = new ArrayList<pic_Config>();
    }
}
