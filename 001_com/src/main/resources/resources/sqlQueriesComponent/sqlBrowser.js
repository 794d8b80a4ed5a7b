__jrToolbar.addTab('SQL browser', function () { return ['sqlQueries/' + window.prompt('SQL queries of request', __jrCurrentRequestId)]; });
