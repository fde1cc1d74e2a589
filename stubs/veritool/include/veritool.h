/*
 * Stand-in for veritool's run-time interface: the generated testbench calls $veritool_run, which
 * runs the toolkit test named by the simulator's +scen= argument; a test reads the design's
 * signals by their hierarchical names.
 */
#ifndef VERITOOL_H
#define VERITOOL_H

#ifdef __cplusplus
extern "C" {
#endif

/* The signal's current value, or -1 when there is no such signal. */
int veritool_get(const char *signal);

#ifdef __cplusplus
}
#endif

#endif
