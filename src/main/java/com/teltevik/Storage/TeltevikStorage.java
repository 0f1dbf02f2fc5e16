/*
 * Gives typed access to one model class, whose Class token supplies the runtime type that generics
 * erase. save and saveAll submit a task and report one true or false to a TeltevikAction. save,
 * saveAll and update rethrow failures as DbException. Every read and both deletes only log
 * exceptions and return null or nothing, so callers must treat null as possible failure.
 */
package com.teltevik.Storage;

import android.support.annotation.NonNull;

import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;
import com.e.a.a.d.a.a.f;
import com.e.a.a.d.a.h;
import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;

import java.util.List;

public class TeltevikStorage<dbModel extends TeltevikDbModel> {

	/**
	 * Runtime model class passed to most queries and named in every error message.
	 */
	private Class<dbModel> typeParameter;
	private static final String TAG = "TeltevikStorage";

	public TeltevikStorage(Class<dbModel> typeParameter) {
		this.typeParameter = typeParameter;
	}

	/**
	 * The callback reports false only when the result list is null, so a non-null empty list still
	 * counts as success.
	 */
	public void save(dbModel model, @NonNull final TeltevikAction<Boolean> action) throws DbException {
		f task = f.a(new TeltevikDbModel[]{model}).a(new com.e.a.a.d.a.g<List>() {

			@Override
			public void onResultReceived(List result) {

				if (null == result) {
					Log.w(true, TAG, "error while saving records. no record was saved");
					action.call(false);
				} else {
					Log.d(TAG, "successful saving of " + result.size() + " records.");
					action.call(true);
				}
			}

			@Override
			public boolean onReady(com.e.a.a.d.a.b_2 query) {
				return true;
			}

			@Override
			public boolean hasResult(com.e.a.a.d.a.b_2 query, List tResult) {
				return true;
			}

		});

		// Exceptions from submitting are logged, then rethrown with the original kept as cause.
		try {
			com.e.a.a.d.f.c().a(task);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to save model of type " + typeParameter.getSimpleName(), e);
			throw new DbException("Exception was thrown while tying to save model of type " + typeParameter.getSimpleName(), e);
		}
	}

	/**
	 * Unlike the reads, a failed update reaches the caller as DbException instead of only being
	 * logged.
	 */
	public void update(b_2<dbModel> update, a_2... where) throws DbException {

		try {
			com.e.a.a.d.f.c().a(com.e.a.a.d.a_2.a(), update, where);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while trying to update " + typeParameter.getSimpleName(), e);
			throw new DbException("Exception was thrown while trying to update " + typeParameter.getSimpleName(), e);
		}
	}

	/**
	 * Same outcome rule as save: one true or false for the whole list, decided only by whether the
	 * result list is null.
	 */
	public void saveAll(List<dbModel> models, @NonNull final TeltevikAction<Boolean> action) throws DbException {
		f task = f.a(models).a(new com.e.a.a.d.a.g<List>() {

			@Override
			public void onResultReceived(List result) {

				if (null == result) {
					Log.w(true, TAG, "error while saving records. no record was saved");
					action.call(false);
				} else {
					Log.d(TAG, "successful saving of " + result.size() + " records.");
					action.call(true);
				}
			}

			@Override
			public boolean onReady(com.e.a.a.d.a.b_2 query) {
				return true;
			}

			@Override
			public boolean hasResult(com.e.a.a.d.a.b_2 query, List tResult) {
				return true;
			}

		});

		try {
			com.e.a.a.d.f.c().a(task);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to save model of type " + typeParameter.getSimpleName(), e);
			throw new DbException("Exception was thrown while tying to save model of type " + typeParameter.getSimpleName(), e);
		}
	}

	/**
	 * When the query throws, the caller gets null rather than an empty list.
	 */
	public List<dbModel> getAll(String... fields) {
		List<dbModel> $ = null;

		try {
			$ = new e(fields)
				.a(typeParameter)
				.e();
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while trying to get all models of type " + typeParameter.getSimpleName(), e);
		}

		return $;
	}

	public List<dbModel> getAll() {
		List<dbModel> $ = null;

		try {
			$ = new e()
					.a(typeParameter)
					.e();
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while trying to get all models of type " + typeParameter.getSimpleName(), e);
		}

		return $;
	}

	/**
	 * Returns null when the query throws, and the cast to dbModel is unchecked.
	 */
	public dbModel get(a_2 where) {

		dbModel $ = null;
		try {
			$ = (dbModel) new e().a(typeParameter).a(where).a();

		} catch (Exception e) {

			Log.e(true, TAG, "Exception was thrown while tying to get model of type " + typeParameter.getSimpleName(), e);
		}

		return $;

	}

	/**
	 * The action is called only from the library callback, so a throw while starting the query is
	 * logged and this method never calls the action.
	 */
	public void get(a_2 where, @NonNull final TeltevikAction<dbModel> action) {

		try {
			new e().a(typeParameter).a(where).a(new h<dbModel>() {
				@Override
				public void onResultReceived(dbModel result) {
					action.call(result);
				}
			});
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to get model of type " + typeParameter.getSimpleName(), e);
		}

	}

	/**
	 * The id values pass through unchanged, and the action receives whatever the callback gets,
	 * null included.
	 */
	public void getByIdAsync(@NonNull final TeltevikAction<dbModel> action, Object... id) {

		try {
			com.e.a.a.d.f.c().a(typeParameter, new com.e.a.a.d.a.g<dbModel>() {

				@Override
				public void onResultReceived(dbModel result) {
					action.call(result);
				}

				@Override
				public boolean onReady(com.e.a.a.d.a.b_2 query) {
					return true;
				}

				@Override
				public boolean hasResult(com.e.a.a.d.a.b_2 query, dbModel tResult) {
					return true;
				}
			}, id);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to get model by id async, of type " + typeParameter.getSimpleName(), e);
		}

	}

	public dbModel getById(Object... id) {

		dbModel $ = null;
		try {
			$ = e.a(typeParameter, id);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to get model of type " + typeParameter.getSimpleName(), e);
		}

		return $;

	}
	
	/**
	 * A one-argument call resolves here rather than to the varargs overload, because Java tries
	 * non-varargs matches first.
	 */
	public dbModel getById(Object id) {

		dbModel $ = null;
		try {
			$ = e.a(typeParameter, id);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to get model of type " + typeParameter.getSimpleName(), e);
		}

		return $;

	}

	/**
	 * Failures are only logged, so the caller cannot tell a failed delete from a successful one.
	 */
	public void delete(a_2... where) {
		try {
			com.e.a.a.d.f.c().a(com.e.a.a.d.a_2.a(), typeParameter, where);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while trying to delete from " + typeParameter.getSimpleName(), e);
		}
	}

	/**
	 * The async flag goes to the model's own delete, and typeParameter appears only in the log
	 * message.
	 */
	public void delete(dbModel model, boolean async) {
		try {
			model.delete(async);
		} catch (Exception e) {
			Log.e(true, TAG, "Exception was thrown while tying to delete model of type " + typeParameter.getSimpleName(), e);
		}
	}
}
