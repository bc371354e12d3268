/*
 * Passes reactiveList straight through OriginMethod.call and returns its result, without the
 * timing and SQL recording that ReactiveSessionImpl adds.
 */
package org.hibernate.reactive.session.impl;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.hibernate.engine.spi.QueryParameters;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;

@Weaving
public class ReactiveStatelessSessionImpl {

	public <T> CompletionStage<List<T>> reactiveList(String query, QueryParameters parameters) {
		return OriginMethod.call();
	}

}
