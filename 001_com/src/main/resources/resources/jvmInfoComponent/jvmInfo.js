__jrToolbar.addTab('JVM', ['memoryStatus', 'jvmArgs', 'license']);
