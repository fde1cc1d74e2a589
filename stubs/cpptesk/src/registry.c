/* Stand-in for the toolkit's test registry (see cpptesk/registry.h). */
#include <stdio.h>
#include <string.h>

#include <cpptesk/registry.h>

#define MAX_TESTS 64

static const char *names[MAX_TESTS];
static cpptesk_test tests[MAX_TESTS];
static int count;

int cpptesk_register_test(const char *name, cpptesk_test test)
{
	if (count == MAX_TESTS)
		return -1;
	names[count] = name;
	tests[count++] = test;
	return 0;
}

int cpptesk_run_test(const char *name)
{
	for (int i = 0; i < count; i++) {
		if (strcmp(names[i], name) == 0) {
			int failures = tests[i]();
			printf("Test %s: %s\n", name, failures ? "FAILED" : "PASSED");
			fflush(stdout);
			return failures;
		}
	}
	printf("Test %s: not registered\n", name);
	fflush(stdout);
	return -1;
}
