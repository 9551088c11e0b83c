package com.app.resource.activities.main.home;

import android.content.Context;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.activities.main.MainView;
import com.app.resource.models.actionfile.FileInfo;

import f.c.c_2;
import f.c.d_2;
import f.c.g_2;
import f.c.i.b.a_2;
import f.c.j.b_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the home screen: it reads file lists from a HomeFileScanner and pushes one count
 * for each category to the MainView callback.
 */
public class HomePresenter extends CallbackHolder<MainView> {

    private HomeFileScanner repository;

    public HomePresenter(Context context) {
        super(null);
        this.repository = new HomeFileScanner(context);
    }

    /**
     * Returns the scanner's storage list; it is refilled whenever folderCategory() runs.
     */
    public List<FileInfo> getSdcardFiles() {
        return repository.getStorageFiles();
    }

    /**
     * Goes by the scanner's recent list, not an internal-storage scan.
     */
    public List<FileInfo> getInternalFiles() {
        return repository.getRecentFiles();
    }


    public List<String> getFilePaths() {
        return repository.getCategoryKeys();
    }

    public HashMap<String, List<FileInfo>> getGroupedFiles() {
        return repository.getFilesByCategory();
    }

    /**
     * Each category source emits exactly one CategoryCount and then completes, and only when the
     * guard passes; the same shape repeats for every category below.
     */
    private c_2<CategoryCount> imageCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("image", repository.countImageFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> audioCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("audio", repository.countAudioFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> videoCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("video", repository.countVideoFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> documentCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("document", repository.countDocumentFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> appCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("app", repository.countApkFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> downloadCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("file_download", repository.countDownloadFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> compressCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("compress", repository.countZipFiles()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Emits under the label "favorite", with the number from countBySource().
     */
    private c_2<CategoryCount> farvoriteCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("favorite", repository.countBySource()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Emits under the label "recycler_bin", with the number from countMediaFiles().
     */
    private c_2<CategoryCount> recycleBinCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    e.onNext(new CategoryCount("recycler_bin", repository.countMediaFiles()));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> recentCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    // loadRecentFiles() returns the count directly, unlike folderCategory(), which
                    // loads first and then measures the list.
                    int count = repository.loadRecentFiles();
                    e.onNext(new CategoryCount("file_recent", count));
                    e.onComplete();
                }
            }
        });
    }

    private c_2<CategoryCount> folderCategory() {
        return c_2.a(new f.c.e_2<CategoryCount>() {
            @Override
            public void a(d_2<CategoryCount> e) throws Exception {
                if (!e.a()) {
                    // Must run before getStorageFiles() is read, or the size would come from an
                    // earlier load or an empty list.
                    repository.loadStorageFiles();
                    e.onNext(new CategoryCount("folder", repository.getStorageFiles().size()));
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Starts all eleven category counts. Each result goes to the callback on its own, so the view
     * is updated one category at a time rather than once at the end.
     */
    public void loadCategories() {
        c_2.a(Arrays.asList(
                imageCategory(),
                audioCategory(),
                videoCategory(),
                documentCategory(),
                appCategory(),
                downloadCategory(),
                compressCategory(),
                farvoriteCategory(),
                recycleBinCategory(),
                recentCategory(),
                folderCategory()
        ))
                .b(f.c.o.a_2.b())
                .a(a_2.a())
                .a(new g_2<CategoryCount>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                    }

                    @Override
                    public void onNext(CategoryCount count) {
                        // Counts that arrive while no callback is attached are dropped, not
                        // queued.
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
     * One home-screen tile: name is a fixed label key such as "image" or "file_download", and
     * count is the scanner's number for it.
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
