__jrToolbar.addTab('Requests', ['requests/first']);
