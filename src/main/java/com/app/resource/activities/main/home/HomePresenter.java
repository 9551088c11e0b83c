/*
 * Feeds the home screen with per-category file counts and passes through the lists held by a
 * HomeFileScanner. loadCategories merges eleven single-shot observables, one per category, runs
 * them on the IO scheduler and hands each CategoryCount to the view callback's onHomeSelection on
 * the main thread. The recent and folder sources are the only ones that call a load method on the
 * scanner before counting. The list getters read the scanner directly.
 */
package com.app.resource.activities.main.home;

import android.content.Context;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.activities.main.MainView;
import com.app.resource.models.actionfile.FileInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomePresenter extends CallbackHolder<MainView> {

    /**
     * The one scanner that every count, load and getter goes through, built from the Context given
     * to the constructor.
     */
    private HomeFileScanner repository;

    public HomePresenter(Context context) {
        // Passes null to CallbackHolder. onNext checks getCallback() for null before each
        // delivery, so a count that arrives while no callback is attached is discarded.
        super(null);
        this.repository = new HomeFileScanner(context);
    }

    public List<FileInfo> getStorageFiles() {
        return repository.getStorageFiles();
    }

    /**
     * Returns the scanner's recent list.
     */
    public List<FileInfo> getRecentFiles() {
        return repository.getRecentFiles();
    }


    public List<String> getCategoryKeys() {
        return repository.getCategoryKeys();
    }

    public HashMap<String, List<FileInfo>> getGroupedFiles() {
        // Returns the scanner's map straight through, under a different method name.
        return repository.getFilesByCategory();
    }

    /**
     * Each category source follows this pattern. On subscription it runs one scanner count, emits
     * one CategoryCount tagged with the category key and completes. If the subscriber has already
     * disposed, nothing is counted or emitted. The count runs on the subscribing thread, which
     * loadCategories sets to the IO scheduler.
     */
    private Observable<CategoryCount> imageCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("image", repository.countImageFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> audioCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("audio", repository.countAudioFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> videoCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("video", repository.countVideoFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> documentCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("document", repository.countDocumentFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> appCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("app", repository.countApkFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> downloadCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    // The key emitted here is "file_download", and that exact string is what
                    // onHomeSelection receives as the name.
                    e.onNext(new CategoryCount("file_download", repository.countDownloadFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> compressCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("compress", repository.countZipFiles()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Emits under the label "favorite", with the number from countFavorites().
     */
    private Observable<CategoryCount> favoriteCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("favorite", repository.countFavorites()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Emits under the label "recycler_bin", with the number from countRecycleBinItems().
     */
    private Observable<CategoryCount> recycleBinCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    e.onNext(new CategoryCount("recycler_bin", repository.countRecycleBinItems()));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> recentCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    // Here the count is the value returned by loadRecentFiles, not the result of a
                    // separate count method.
                    int count = repository.loadRecentFiles();
                    e.onNext(new CategoryCount("file_recent", count));
                    e.onComplete();
                }
            }
        });
    }

    private Observable<CategoryCount> folderCategory() {
        return Observable.create(new io.reactivex.ObservableOnSubscribe<CategoryCount>() {
            @Override
            public void subscribe(ObservableEmitter<CategoryCount> e) throws Exception {
                if (!e.isDisposed()) {
                    // The load runs first, and the count is the size of the list getStorageFiles
                    // returns after it.
                    repository.loadStorageFiles();
                    e.onNext(new CategoryCount("folder", repository.getStorageFiles().size()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Subscribes and returns at once; results come back one by one through onHomeSelection.
     * subscribeOn applies to the whole merged stream, so the sources are subscribed one after
     * another on a single IO thread. Their counts therefore reach the main thread in the order
     * listed, image first and folder last. An exception thrown in any source ends the merged
     * stream through onError, so the categories after it are not delivered.
     */
    public void loadCategories() {
        Observable.merge(Arrays.asList(
                imageCategory(),
                audioCategory(),
                videoCategory(),
                documentCategory(),
                appCategory(),
                downloadCategory(),
                compressCategory(),
                favoriteCategory(),
                recycleBinCategory(),
                recentCategory(),
                folderCategory()
        ))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CategoryCount>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CategoryCount count) {
                        if (getCallback() != null) {
                            getCallback().onHomeSelection(count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * One category result. name is the key its source set, for example "compress" or
     * "file_download", and count is that source's number. Both fields are public and can be
     * changed.
     */
    public static class CategoryCount {
        public String name;
        public int count;

        public CategoryCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
