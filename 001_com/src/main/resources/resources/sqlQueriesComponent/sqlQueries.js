__jrToolbar.addTab('SQL', function () { return ['sqlQueries/' + __jrCurrentRequestId]; });
