/*
 * wdtoken.c - a stand-in for the WatchSAFE smart-card token and its PKCS#11
 * module.  It is NOT the real device and does no cryptography: it keeps a
 * token (label, PINs, retry counters, objects) in a file so that WatchSAFE's
 * jobs can be run and tested without the hardware.
 *
 * One slot (ID 1).  The token lives in $WDTOKEN_FILE (default
 * $HOME/.wdtoken/token.dat) and is present while that file exists; removing
 * the file takes the token out, putting it back puts it in again.
 * C_Initialize creates the folder and a factory-fresh token only when the
 * folder does not exist.  Every change is written back at once.
 *
 * File layout (native byte order and CK_ULONG size): the struct `tok` below,
 * then per object: handle, attribute count, and per attribute: type, length,
 * value bytes.
 */
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <p11-kit/pkcs11.h>

#define SLOT_ID      1
#define MAX_SESS     16
#define USER_TRIES   10
#define SO_TRIES     15
#define TOTAL_MEM    65536
#define ATTR_COST    16            /* fixed memory overhead per stored attribute */
#define PIN_WRONG    0x60000000UL  /* | tries left; the callers read rv & 0x0F */
#define FACTORY_USER "88888888"
#define FACTORY_SO   "5741544348"
#define MAGIC        "WDTOKEN1"

typedef struct {
	CK_OBJECT_HANDLE h;
	CK_ULONG n;
	CK_ATTRIBUTE *a;
} obj_t;

typedef struct {
	CK_SESSION_HANDLE h;          /* 0: free entry */
	CK_FLAGS flags;
	int finding;
	CK_OBJECT_HANDLE *found;
	CK_ULONG nfound, pos;
} sess_t;

static struct {                 /* persistent part, written as is */
	char magic[8];
	CK_UTF8CHAR label[32];
	CK_CHAR serial[16];
	CK_UTF8CHAR so_pin[32], user_pin[32];
	CK_ULONG so_len, user_len, so_tries, user_tries, must_change, next_handle, nobj;
} tok;

static pthread_mutex_t mtx = PTHREAD_MUTEX_INITIALIZER;
static int inited, present;
static int login = -1;          /* -1 nobody, CKU_SO, CKU_USER */
static char path[4096];
static obj_t *objs;
static CK_ULONG nobj;
static sess_t sess[MAX_SESS];
static CK_SESSION_HANDLE next_sess = 1;

#define FAIL(x)  do { rv = (x); goto out; } while (0)
#define BEGIN    CK_RV rv; pthread_mutex_lock(&mtx); \
                 if ((rv = enter()) != CKR_OK) goto out;
#define SESSION  sess_t *s = NULL; BEGIN \
                 if ((rv = enter_session(hSession, &s)) != CKR_OK) goto out;
#define RW       if (!(s->flags & CKF_RW_SESSION)) FAIL(CKR_SESSION_READ_ONLY);
#define END      out: pthread_mutex_unlock(&mtx); return rv;
#define END_FREE(o) out: free_obj(&o); pthread_mutex_unlock(&mtx); return rv;

/* ---------- helpers ---------- */

static void pad(void *dst, const char *src, size_t n)
{
	size_t l = strlen(src);
	memset(dst, ' ', n);
	memcpy(dst, src, l < n ? l : n);
}

static int urandom(void *buf, size_t n)
{
	FILE *f = fopen("/dev/urandom", "rb");
	int ok = f && fread(buf, 1, n, f) == n;
	if (f)
		fclose(f);
	return ok;
}

static void free_obj(obj_t *o)
{
	for (CK_ULONG i = 0; i < o->n; i++)
		free(o->a[i].pValue);
	free(o->a);
	o->a = NULL;
	o->n = 0;
}

static void free_objs(void)
{
	for (CK_ULONG i = 0; i < nobj; i++)
		free_obj(&objs[i]);
	free(objs);
	objs = NULL;
	nobj = 0;
}

static void add_obj(obj_t *o)
{
	objs = realloc(objs, (nobj + 1) * sizeof *objs);
	objs[nobj++] = *o;
}

static CK_ATTRIBUTE *get_attr(const obj_t *o, CK_ATTRIBUTE_TYPE t)
{
	for (CK_ULONG i = 0; i < o->n; i++)
		if (o->a[i].type == t)
			return &o->a[i];
	return NULL;
}

/* Adds or replaces attributes; a NULL value is stored with length 0. */
static void set_attrs(obj_t *o, const CK_ATTRIBUTE *t, CK_ULONG n)
{
	for (CK_ULONG i = 0; i < n; i++) {
		CK_ULONG len = t[i].pValue ? t[i].ulValueLen : 0;
		CK_ATTRIBUTE *a = get_attr(o, t[i].type);
		if (!a) {
			o->a = realloc(o->a, (o->n + 1) * sizeof *o->a);
			a = &o->a[o->n++];
			a->type = t[i].type;
		} else
			free(a->pValue);
		a->pValue = malloc(len + 1);
		if (len)
			memcpy(a->pValue, t[i].pValue, len);
		a->ulValueLen = len;
	}
}

static int is_private(const obj_t *o)
{
	CK_ATTRIBUTE *a = get_attr(o, CKA_PRIVATE);
	return a && a->ulValueLen && *(CK_BBOOL *)a->pValue;
}

static CK_ULONG obj_size(const obj_t *o)
{
	CK_ULONG sz = 0;
	for (CK_ULONG i = 0; i < o->n; i++)
		sz += ATTR_COST + o->a[i].ulValueLen;
	return sz;
}

/* Memory in use per kind [public, private], leaving out `skip`, adding `add`. */
static void mem_used(CK_ULONG used[2], const obj_t *skip, const obj_t *add)
{
	used[0] = used[1] = 0;
	for (CK_ULONG i = 0; i < nobj; i++)
		if (&objs[i] != skip)
			used[is_private(&objs[i])] += obj_size(&objs[i]);
	if (add)
		used[is_private(add)] += obj_size(add);
}

static int fits(const obj_t *skip, const obj_t *add)
{
	CK_ULONG used[2];
	mem_used(used, skip, add);
	return used[0] <= TOTAL_MEM && used[1] <= TOTAL_MEM;
}

static obj_t *find_obj(CK_OBJECT_HANDLE h)
{
	for (CK_ULONG i = 0; i < nobj; i++)
		if (objs[i].h == h && (!is_private(&objs[i]) || login == CKU_USER))
			return &objs[i];
	return NULL;
}

static sess_t *get_sess(CK_SESSION_HANDLE h)
{
	for (int i = 0; h && i < MAX_SESS; i++)
		if (sess[i].h == h)
			return &sess[i];
	return NULL;
}

static CK_ULONG count_sess(CK_FLAGS need)
{
	CK_ULONG c = 0;
	for (int i = 0; i < MAX_SESS; i++)
		c += sess[i].h && (sess[i].flags & need) == need;
	return c;
}

static void close_sess(sess_t *s)
{
	free(s->found);
	memset(s, 0, sizeof *s);
	if (!count_sess(0))
		login = -1;             /* closing the last session logs out */
}

static void close_all(void)
{
	for (int i = 0; i < MAX_SESS; i++)
		if (sess[i].h)
			close_sess(&sess[i]);
	login = -1;
}

/* ---------- the token file ---------- */

static int wr(FILE *f, const void *p, size_t n) { return !n || fwrite(p, n, 1, f) == 1; }
static int rd(FILE *f, void *p, size_t n) { return !n || fread(p, n, 1, f) == 1; }

static CK_RV save(void)
{
	char tmp[sizeof path + 8];
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	FILE *f = fopen(tmp, "wb");
	if (!f)
		return CKR_DEVICE_ERROR;
	tok.nobj = nobj;
	int ok = wr(f, &tok, sizeof tok);
	for (CK_ULONG i = 0; ok && i < nobj; i++) {
		ok = wr(f, &objs[i].h, sizeof(CK_ULONG)) && wr(f, &objs[i].n, sizeof(CK_ULONG));
		for (CK_ULONG j = 0; ok && j < objs[i].n; j++) {
			CK_ATTRIBUTE *a = &objs[i].a[j];
			ok = wr(f, &a->type, sizeof(CK_ULONG)) && wr(f, &a->ulValueLen, sizeof(CK_ULONG))
				&& wr(f, a->pValue, a->ulValueLen);
		}
	}
	if (fclose(f) || !ok || rename(tmp, path)) {
		unlink(tmp);
		return CKR_DEVICE_ERROR;
	}
	return CKR_OK;
}

static int load(void)
{
	FILE *f = fopen(path, "rb");
	if (!f)
		return 0;
	free_objs();
	int ok = rd(f, &tok, sizeof tok) && !memcmp(tok.magic, MAGIC, 8);
	for (CK_ULONG i = 0; ok && i < tok.nobj; i++) {
		obj_t o = { 0 };
		CK_ULONG n = 0;
		ok = rd(f, &o.h, sizeof(CK_ULONG)) && rd(f, &n, sizeof(CK_ULONG)) && n < 65536;
		if (ok)
			o.a = calloc(n + 1, sizeof *o.a);
		for (CK_ULONG j = 0; ok && j < n; j++) {
			CK_ATTRIBUTE *a = &o.a[j];
			ok = rd(f, &a->type, sizeof(CK_ULONG)) && rd(f, &a->ulValueLen, sizeof(CK_ULONG))
				&& a->ulValueLen <= TOTAL_MEM;
			if (ok) {
				a->pValue = malloc(a->ulValueLen + 1);
				o.n++;
				ok = rd(f, a->pValue, a->ulValueLen);
			}
		}
		add_obj(&o);
	}
	fclose(f);
	if (!ok)
		free_objs();
	return ok;
}

static void factory(void)
{
	unsigned char r[8] = { 0 };
	static const char hex[] = "0123456789ABCDEF";
	memset(&tok, 0, sizeof tok);
	memcpy(tok.magic, MAGIC, 8);
	pad(tok.label, "WatchSAFE Token", 32);
	urandom(r, sizeof r);
	for (int i = 0; i < 16; i++)
		tok.serial[i] = hex[(r[i / 2] >> (i % 2 ? 0 : 4)) & 15];
	tok.so_len = strlen(FACTORY_SO);
	memcpy(tok.so_pin, FACTORY_SO, tok.so_len);
	tok.user_len = strlen(FACTORY_USER);
	memcpy(tok.user_pin, FACTORY_USER, tok.user_len);
	tok.so_tries = SO_TRIES;
	tok.user_tries = USER_TRIES;
	tok.must_change = 1;
	tok.next_handle = 1;
	free_objs();
}

/* Token taken out / put back: called at every entry point. */
static void poll_token(void)
{
	int exists = access(path, F_OK) == 0;
	if (present && !exists) {
		close_all();
		free_objs();
		present = 0;
	} else if (!present && exists)
		present = load();
}

/* Every entry point starts here (the lock held). */
static CK_RV enter(void)
{
	if (!inited)
		return CKR_CRYPTOKI_NOT_INITIALIZED;
	poll_token();
	return CKR_OK;
}

static CK_RV enter_session(CK_SESSION_HANDLE h, sess_t **s)
{
	if (!present)
		return CKR_DEVICE_REMOVED;
	return (*s = get_sess(h)) ? CKR_OK : CKR_SESSION_HANDLE_INVALID;
}

static CK_RV check_pin(int so, const CK_UTF8CHAR *pin, CK_ULONG len)
{
	CK_ULONG *tries = so ? &tok.so_tries : &tok.user_tries;
	CK_ULONG max = so ? SO_TRIES : USER_TRIES;
	if (!*tries)
		return CKR_PIN_LOCKED;
	if (pin && len == (so ? tok.so_len : tok.user_len)
	    && !memcmp(pin, so ? tok.so_pin : tok.user_pin, len)) {
		if (*tries != max) {
			*tries = max;
			return save();
		}
		return CKR_OK;
	}
	--*tries;
	save();
	return PIN_WRONG | *tries;
}

static CK_FLAGS tok_flags(void)
{
	CK_FLAGS f = CKF_RNG | CKF_LOGIN_REQUIRED | CKF_USER_PIN_INITIALIZED | CKF_TOKEN_INITIALIZED;
	if (tok.must_change)
		f |= CKF_USER_PIN_TO_BE_CHANGED;
	if (!tok.user_tries)
		f |= CKF_USER_PIN_LOCKED;
	else if (tok.user_tries == 1)
		f |= CKF_USER_PIN_FINAL_TRY;
	else if (tok.user_tries < USER_TRIES)
		f |= CKF_USER_PIN_COUNT_LOW;
	if (!tok.so_tries)
		f |= CKF_SO_PIN_LOCKED;
	else if (tok.so_tries == 1)
		f |= CKF_SO_PIN_FINAL_TRY;
	else if (tok.so_tries < SO_TRIES)
		f |= CKF_SO_PIN_COUNT_LOW;
	return f;
}

/* ---------- general ---------- */

CK_RV C_Initialize(CK_VOID_PTR pInitArgs)
{
	CK_RV rv = CKR_OK;
	struct stat st;
	char dir[sizeof path], *slash;
	const char *env = getenv("WDTOKEN_FILE"), *home = getenv("HOME");

	(void)pInitArgs;
	pthread_mutex_lock(&mtx);
	if (inited)
		FAIL(CKR_CRYPTOKI_ALREADY_INITIALIZED);
	if (env && *env)
		snprintf(path, sizeof path, "%s", env);
	else
		snprintf(path, sizeof path, "%s/.wdtoken/token.dat", home ? home : ".");
	snprintf(dir, sizeof dir, "%s", path);
	slash = strrchr(dir, '/');
	if (slash && slash != dir) {
		*slash = 0;
		if (stat(dir, &st) != 0) {          /* no folder: a factory-fresh token */
			for (char *p = dir + 1; *p; p++)
				if (*p == '/') {
					*p = 0;
					mkdir(dir, 0700);
					*p = '/';
				}
			if (mkdir(dir, 0700) && errno != EEXIST)
				FAIL(CKR_DEVICE_ERROR);
			factory();
			if ((rv = save()) != CKR_OK)
				FAIL(rv);
		}
	}
	login = -1;
	present = 0;
	inited = 1;
	poll_token();
	END
}

CK_RV C_Finalize(CK_VOID_PTR pReserved)
{
	BEGIN
	if (pReserved)
		FAIL(CKR_ARGUMENTS_BAD);
	close_all();
	free_objs();
	present = 0;
	inited = 0;
	END
}

CK_RV C_GetInfo(CK_INFO_PTR pInfo)
{
	BEGIN
	if (!pInfo)
		FAIL(CKR_ARGUMENTS_BAD);
	memset(pInfo, 0, sizeof *pInfo);
	pInfo->cryptokiVersion.major = 2;
	pInfo->cryptokiVersion.minor = 20;
	pad(pInfo->manufacturerID, "WatchSAFE stand-in", 32);
	pad(pInfo->libraryDescription, "WatchSAFE token stand-in", 32);
	pInfo->libraryVersion.major = 1;
	END
}

/* ---------- slot and token ---------- */

CK_RV C_GetSlotList(CK_BBOOL tokenPresent, CK_SLOT_ID_PTR pSlotList, CK_ULONG_PTR pulCount)
{
	BEGIN
	CK_ULONG n = (!tokenPresent || present) ? 1 : 0;
	if (!pulCount)
		FAIL(CKR_ARGUMENTS_BAD);
	if (pSlotList) {
		if (*pulCount < n)
			rv = CKR_BUFFER_TOO_SMALL;
		else if (n)
			pSlotList[0] = SLOT_ID;
	}
	*pulCount = n;
	END
}

CK_RV C_GetSlotInfo(CK_SLOT_ID slotID, CK_SLOT_INFO_PTR pInfo)
{
	BEGIN
	if (slotID != SLOT_ID)
		FAIL(CKR_SLOT_ID_INVALID);
	if (!pInfo)
		FAIL(CKR_ARGUMENTS_BAD);
	memset(pInfo, 0, sizeof *pInfo);
	pad(pInfo->slotDescription, "WatchSAFE token stand-in slot", 64);
	pad(pInfo->manufacturerID, "WatchSAFE stand-in", 32);
	pInfo->flags = CKF_REMOVABLE_DEVICE | CKF_HW_SLOT | (present ? CKF_TOKEN_PRESENT : 0);
	pInfo->hardwareVersion.major = pInfo->firmwareVersion.major = 1;
	END
}

CK_RV C_GetTokenInfo(CK_SLOT_ID slotID, CK_TOKEN_INFO_PTR pInfo)
{
	CK_ULONG used[2];
	BEGIN
	if (slotID != SLOT_ID)
		FAIL(CKR_SLOT_ID_INVALID);
	if (!present)
		FAIL(CKR_TOKEN_NOT_PRESENT);
	if (!pInfo)
		FAIL(CKR_ARGUMENTS_BAD);
	memset(pInfo, 0, sizeof *pInfo);
	memcpy(pInfo->label, tok.label, 32);
	pad(pInfo->manufacturerID, "WatchSAFE stand-in", 32);
	pad(pInfo->model, "WD stand-in", 16);
	memcpy(pInfo->serialNumber, tok.serial, 16);
	pInfo->flags = tok_flags();
	pInfo->ulMaxSessionCount = pInfo->ulMaxRwSessionCount = MAX_SESS;
	pInfo->ulSessionCount = count_sess(0);
	pInfo->ulRwSessionCount = count_sess(CKF_RW_SESSION);
	pInfo->ulMaxPinLen = 32;
	pInfo->ulMinPinLen = 6;
	mem_used(used, NULL, NULL);
	pInfo->ulTotalPublicMemory = pInfo->ulTotalPrivateMemory = TOTAL_MEM;
	pInfo->ulFreePublicMemory = TOTAL_MEM - used[0];
	pInfo->ulFreePrivateMemory = TOTAL_MEM - used[1];
	pInfo->hardwareVersion.major = pInfo->firmwareVersion.major = 1;
	pad(pInfo->utcTime, "", 16);
	END
}

CK_RV C_InitToken(CK_SLOT_ID slotID, CK_UTF8CHAR_PTR pPin, CK_ULONG ulPinLen, CK_UTF8CHAR_PTR pLabel)
{
	BEGIN
	if (slotID != SLOT_ID)
		FAIL(CKR_SLOT_ID_INVALID);
	if (!present)
		FAIL(CKR_TOKEN_NOT_PRESENT);
	if (!pLabel)
		FAIL(CKR_ARGUMENTS_BAD);
	if (count_sess(0))
		FAIL(CKR_SESSION_EXISTS);
	if ((rv = check_pin(1, pPin, ulPinLen)) != CKR_OK)
		FAIL(rv);
	free_objs();
	for (int i = 0; i < 32; i++)
		tok.label[i] = pLabel[i] ? pLabel[i] : ' ';
	tok.user_len = strlen(FACTORY_USER);
	memcpy(tok.user_pin, FACTORY_USER, tok.user_len);
	tok.user_tries = USER_TRIES;
	tok.must_change = 1;
	rv = save();
	END
}

/* ---------- PINs, sessions, login ---------- */

CK_RV C_InitPIN(CK_SESSION_HANDLE hSession, CK_UTF8CHAR_PTR pPin, CK_ULONG ulPinLen)
{
	SESSION
	RW
	if (login != CKU_SO)
		FAIL(CKR_USER_NOT_LOGGED_IN);
	if (!pPin || ulPinLen < 6 || ulPinLen > 32)
		FAIL(CKR_PIN_LEN_RANGE);
	memcpy(tok.user_pin, pPin, ulPinLen);
	tok.user_len = ulPinLen;
	tok.user_tries = USER_TRIES;
	rv = save();
	END
}

CK_RV C_SetPIN(CK_SESSION_HANDLE hSession, CK_UTF8CHAR_PTR pOldPin, CK_ULONG ulOldLen,
	       CK_UTF8CHAR_PTR pNewPin, CK_ULONG ulNewLen)
{
	SESSION
	RW
	int so = login == CKU_SO;
	if (!pNewPin || (so ? ulNewLen != 10 : (ulNewLen < 6 || ulNewLen > 32)))
		FAIL(CKR_PIN_LEN_RANGE);
	if ((rv = check_pin(so, pOldPin, ulOldLen)) != CKR_OK)
		FAIL(rv);
	memcpy(so ? tok.so_pin : tok.user_pin, pNewPin, ulNewLen);
	if (so)
		tok.so_len = ulNewLen;
	else {
		tok.user_len = ulNewLen;
		tok.must_change = 0;
	}
	rv = save();
	END
}

CK_RV C_OpenSession(CK_SLOT_ID slotID, CK_FLAGS flags, CK_VOID_PTR pApplication,
		    CK_NOTIFY Notify, CK_SESSION_HANDLE_PTR phSession)
{
	(void)pApplication;
	(void)Notify;
	BEGIN
	if (slotID != SLOT_ID)
		FAIL(CKR_SLOT_ID_INVALID);
	if (!present)
		FAIL(CKR_TOKEN_NOT_PRESENT);
	if (!(flags & CKF_SERIAL_SESSION))
		FAIL(CKR_SESSION_PARALLEL_NOT_SUPPORTED);
	if (!phSession)
		FAIL(CKR_ARGUMENTS_BAD);
	for (int i = 0; i < MAX_SESS; i++)
		if (!sess[i].h) {
			sess[i].h = *phSession = next_sess++;
			sess[i].flags = flags;
			FAIL(CKR_OK);
		}
	rv = CKR_SESSION_COUNT;
	END
}

CK_RV C_CloseSession(CK_SESSION_HANDLE hSession)
{
	SESSION
	close_sess(s);
	END
}

CK_RV C_CloseAllSessions(CK_SLOT_ID slotID)
{
	BEGIN
	if (slotID != SLOT_ID)
		FAIL(CKR_SLOT_ID_INVALID);
	close_all();
	END
}

CK_RV C_Login(CK_SESSION_HANDLE hSession, CK_USER_TYPE userType, CK_UTF8CHAR_PTR pPin, CK_ULONG ulPinLen)
{
	SESSION
	if (userType != CKU_SO && userType != CKU_USER)
		FAIL(CKR_USER_TYPE_INVALID);
	if (login == (int)userType)
		FAIL(CKR_USER_ALREADY_LOGGED_IN);
	if (login != -1)
		FAIL(CKR_USER_ANOTHER_ALREADY_LOGGED_IN);
	if ((rv = check_pin(userType == CKU_SO, pPin, ulPinLen)) == CKR_OK)
		login = userType;
	END
}

CK_RV C_Logout(CK_SESSION_HANDLE hSession)
{
	SESSION
	if (login == -1)
		FAIL(CKR_USER_NOT_LOGGED_IN);
	login = -1;
	END
}

/* ---------- objects ---------- */

CK_RV C_CreateObject(CK_SESSION_HANDLE hSession, CK_ATTRIBUTE_PTR pTemplate, CK_ULONG ulCount,
		     CK_OBJECT_HANDLE_PTR phObject)
{
	obj_t o = { 0 };
	SESSION
	RW
	if ((!pTemplate && ulCount) || !phObject)
		FAIL(CKR_ARGUMENTS_BAD);
	set_attrs(&o, pTemplate, ulCount);
	if (is_private(&o) && login != CKU_USER)
		FAIL(CKR_USER_NOT_LOGGED_IN);
	if (!fits(NULL, &o))
		FAIL(CKR_DEVICE_MEMORY);
	o.h = *phObject = tok.next_handle++;
	add_obj(&o);
	o.a = NULL;
	o.n = 0;
	rv = save();
	END_FREE(o)
}

CK_RV C_DestroyObject(CK_SESSION_HANDLE hSession, CK_OBJECT_HANDLE hObject)
{
	obj_t *o;
	SESSION
	RW
	if (!(o = find_obj(hObject)))
		FAIL(CKR_OBJECT_HANDLE_INVALID);
	free_obj(o);
	memmove(o, o + 1, (objs + nobj - o - 1) * sizeof *o);
	nobj--;
	rv = save();
	END
}

CK_RV C_GetAttributeValue(CK_SESSION_HANDLE hSession, CK_OBJECT_HANDLE hObject,
			  CK_ATTRIBUTE_PTR pTemplate, CK_ULONG ulCount)
{
	obj_t *o;
	SESSION
	if (!pTemplate && ulCount)
		FAIL(CKR_ARGUMENTS_BAD);
	if (!(o = find_obj(hObject)))
		FAIL(CKR_OBJECT_HANDLE_INVALID);
	for (CK_ULONG i = 0; i < ulCount; i++) {
		CK_ATTRIBUTE *t = &pTemplate[i], *a = get_attr(o, t->type);
		if (!a) {
			t->ulValueLen = (CK_ULONG)-1;
			rv = CKR_ATTRIBUTE_TYPE_INVALID;
		} else if (!t->pValue)
			t->ulValueLen = a->ulValueLen;
		else if (t->ulValueLen < a->ulValueLen) {
			t->ulValueLen = (CK_ULONG)-1;
			rv = CKR_BUFFER_TOO_SMALL;
		} else {
			memcpy(t->pValue, a->pValue, a->ulValueLen);
			t->ulValueLen = a->ulValueLen;
		}
	}
	END
}

/* Vendor command on object handle 0 (Rename.java): 0x8000001E marks it,
 * 0x8000001F holds the new label bytes, 0x80000020 their length (CK_ULONG). */
static CK_RV rename_token(CK_ATTRIBUTE_PTR t, CK_ULONG n)
{
	CK_ATTRIBUTE *lab = NULL;
	int mark = 0;
	CK_ULONG len, max = (CK_ULONG)-1;
	for (CK_ULONG i = 0; i < n; i++) {
		if (t[i].type == 0x8000001EUL)
			mark = 1;
		else if (t[i].type == 0x8000001FUL)
			lab = &t[i];
		else if (t[i].type != 0x80000020UL)
			return CKR_OBJECT_HANDLE_INVALID;
		else if (t[i].pValue && t[i].ulValueLen == sizeof(CK_ULONG))
			max = *(CK_ULONG *)t[i].pValue;
	}
	if (!mark || !lab)
		return CKR_OBJECT_HANDLE_INVALID;
	len = lab->pValue ? lab->ulValueLen : 0;
	if (len > max)
		len = max;
	memset(tok.label, ' ', 32);
	for (CK_ULONG i = 0; i < len && i < 32; i++)
		tok.label[i] = ((CK_UTF8CHAR *)lab->pValue)[i] ? ((CK_UTF8CHAR *)lab->pValue)[i] : ' ';
	return save();
}

CK_RV C_SetAttributeValue(CK_SESSION_HANDLE hSession, CK_OBJECT_HANDLE hObject,
			  CK_ATTRIBUTE_PTR pTemplate, CK_ULONG ulCount)
{
	obj_t *o, c = { 0 };
	SESSION
	RW
	if (!pTemplate && ulCount)
		FAIL(CKR_ARGUMENTS_BAD);
	if (hObject == 0)
		FAIL(rename_token(pTemplate, ulCount));
	if (!(o = find_obj(hObject)))
		FAIL(CKR_OBJECT_HANDLE_INVALID);
	c.h = o->h;
	set_attrs(&c, o->a, o->n);
	set_attrs(&c, pTemplate, ulCount);
	if (!fits(o, &c))
		FAIL(CKR_DEVICE_MEMORY);
	free_obj(o);
	*o = c;
	c.a = NULL;
	c.n = 0;
	rv = save();
	END_FREE(c)
}

static int matches(const obj_t *o, const CK_ATTRIBUTE *t, CK_ULONG n)
{
	for (CK_ULONG i = 0; i < n; i++) {
		CK_ATTRIBUTE *a = get_attr(o, t[i].type);
		CK_ULONG len = t[i].pValue ? t[i].ulValueLen : 0;
		if (!a || a->ulValueLen != len || (len && memcmp(a->pValue, t[i].pValue, len)))
			return 0;
	}
	return 1;
}

CK_RV C_FindObjectsInit(CK_SESSION_HANDLE hSession, CK_ATTRIBUTE_PTR pTemplate, CK_ULONG ulCount)
{
	SESSION
	if (s->finding)
		FAIL(CKR_OPERATION_ACTIVE);
	if (!pTemplate && ulCount)
		FAIL(CKR_ARGUMENTS_BAD);
	s->found = malloc((nobj + 1) * sizeof *s->found);
	s->nfound = s->pos = 0;
	for (CK_ULONG i = 0; i < nobj; i++)
		if (find_obj(objs[i].h) && matches(&objs[i], pTemplate, ulCount))
			s->found[s->nfound++] = objs[i].h;
	s->finding = 1;
	END
}

CK_RV C_FindObjects(CK_SESSION_HANDLE hSession, CK_OBJECT_HANDLE_PTR phObject,
		    CK_ULONG ulMaxObjectCount, CK_ULONG_PTR pulObjectCount)
{
	SESSION
	if (!s->finding)
		FAIL(CKR_OPERATION_NOT_INITIALIZED);
	if ((!phObject && ulMaxObjectCount) || !pulObjectCount)
		FAIL(CKR_ARGUMENTS_BAD);
	*pulObjectCount = 0;
	while (*pulObjectCount < ulMaxObjectCount && s->pos < s->nfound) {
		CK_OBJECT_HANDLE h = s->found[s->pos++];
		if (find_obj(h))        /* skip objects destroyed since the init */
			phObject[(*pulObjectCount)++] = h;
	}
	END
}

CK_RV C_FindObjectsFinal(CK_SESSION_HANDLE hSession)
{
	SESSION
	if (!s->finding)
		FAIL(CKR_OPERATION_NOT_INITIALIZED);
	free(s->found);
	s->found = NULL;
	s->finding = 0;
	END
}

/* ---------- random ---------- */

CK_RV C_GenerateRandom(CK_SESSION_HANDLE hSession, CK_BYTE_PTR RandomData, CK_ULONG ulRandomLen)
{
	SESSION
	if (!RandomData && ulRandomLen)
		FAIL(CKR_ARGUMENTS_BAD);
	if (ulRandomLen && !urandom(RandomData, ulRandomLen))
		rv = CKR_FUNCTION_FAILED;
	END
}
