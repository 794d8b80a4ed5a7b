__jrToolbar.addTab('Session', ['session?command=start&target=session']);
