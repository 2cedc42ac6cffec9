// Stand-in for DuneCore's politics: politics.spice-tax of its config.yml, 0 when absent.
package com.example.dunerealms;

public record Politics(DuneCore core) {
    public double spiceTax() { return core.getConfig().getDouble("politics.spice-tax", 0); }
}
