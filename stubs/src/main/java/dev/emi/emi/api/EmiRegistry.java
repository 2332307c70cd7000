// Stand-in for EMI's main registry.
package dev.emi.emi.api;

public final class EmiRegistry {
}
