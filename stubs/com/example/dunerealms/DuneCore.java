// Stand-in for the suite's DuneCore plug-in.
package com.example.dunerealms;

import org.bukkit.plugin.java.JavaPlugin;

public class DuneCore extends JavaPlugin {
    public Politics politics() { return new Politics(this); }
}
