__jrToolbar.addTab('Support', ['support']);
