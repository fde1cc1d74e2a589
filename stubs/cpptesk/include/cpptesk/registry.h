/*
 * Stand-in for the toolkit's test registry: a project registers its tests by name, and the
 * simulation runs the one it is asked for.
 */
#ifndef CPPTESK_REGISTRY_H
#define CPPTESK_REGISTRY_H

#ifdef __cplusplus
extern "C" {
#endif

/* A test returns the number of its failed checks. */
typedef int (*cpptesk_test)(void);

/* Registers the test under the name; returns 0, or -1 when the registry is full. */
int cpptesk_register_test(const char *name, cpptesk_test test);

/* Runs the named test and prints its verdict; returns its failures, or -1 for an unknown name. */
int cpptesk_run_test(const char *name);

#ifdef __cplusplus
}
#endif

#endif
