// Stand-in for EMI's plugin interface.
package dev.emi.emi.api;

public interface EmiPlugin {
    void initialize(EmiInitRegistry registry);

    void register(EmiRegistry registry);
}
