/* Stand-in for veritool's run-time library (see veritool.h), a VPI module part. */
#include <string.h>

#include <vpi_user.h>

#include <cpptesk/registry.h>
#include <veritool.h>

int veritool_get(const char *signal)
{
	vpiHandle handle = vpi_handle_by_name((PLI_BYTE8 *) signal, NULL);
	s_vpi_value value = { vpiIntVal };

	if (handle == NULL) {
		vpi_printf("veritool: no signal %s\n", signal);
		return -1;
	}
	vpi_get_value(handle, &value);
	return value.value.integer;
}

/* $veritool_run: runs the test that the +scen=<name> argument names. */
static PLI_INT32 run(PLI_BYTE8 *data)
{
	s_vpi_vlog_info info;

	vpi_get_vlog_info(&info);
	for (int i = 0; i < info.argc; i++) {
		if (strncmp(info.argv[i], "+scen=", 6) == 0) {
			cpptesk_run_test(info.argv[i] + 6);
			return 0;
		}
	}
	vpi_printf("veritool: no +scen=<test> argument\n");
	return 0;
}

static void register_tasks(void)
{
	s_vpi_systf_data task = { vpiSysTask, 0, "$veritool_run", run, NULL, NULL, NULL };

	vpi_register_systf(&task);
}

void (*vlog_startup_routines[])(void) = { register_tasks, NULL };
