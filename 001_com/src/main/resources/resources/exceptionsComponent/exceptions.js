__jrToolbar.addTab('Exceptions', ['exceptions']);
