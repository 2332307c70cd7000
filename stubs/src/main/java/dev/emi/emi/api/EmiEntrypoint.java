// Stand-in for EMI's plugin marker.
package dev.emi.emi.api;

public @interface EmiEntrypoint {
}
